#!/usr/bin/env bash
# Installs (if missing) and starts an SSH server on 127.0.0.1 for the SSH-tunnel test: its own configuration and
# host key, password login for the user "sshtester" (password "ssh-pw") only, local port forwarding allowed.
# Prints the environment the test reads; call it as:  eval "$(.ci/sshd.sh)"
#   SSH_TEST_PORT (SSH_TEST_PORT when set, else 52222). Files under $DB_TEST_DIR/ssh (/tmp/alravia-test-db/ssh).
set -e
exec 3>&1 1>&2
PORT=${SSH_TEST_PORT:-52222}
DIR=${DB_TEST_DIR:-/tmp/alravia-test-db}/ssh
if [ ! -x /usr/sbin/sshd ]; then
  apt-get update -qq
  DEBIAN_FRONTEND=noninteractive apt-get install -y -qq openssh-server
fi
id sshtester >/dev/null 2>&1 || useradd -m -s /bin/sh sshtester
echo "sshtester:ssh-pw" | chpasswd
mkdir -p "$DIR" /run/sshd; chmod 700 "$DIR"
[ -f "$DIR/host_key" ] || ssh-keygen -q -t ecdsa -b 256 -N "" -f "$DIR/host_key"
cat > "$DIR/sshd_config" <<CONF
ListenAddress 127.0.0.1
Port $PORT
HostKey $DIR/host_key
PidFile $DIR/sshd.pid
PasswordAuthentication yes
KbdInteractiveAuthentication no
UsePAM no
AllowUsers sshtester
AllowTcpForwarding local
PermitOpen 127.0.0.1:* localhost:*
X11Forwarding no
CONF
if ! { [ -f "$DIR/sshd.pid" ] && kill -0 "$(cat "$DIR/sshd.pid")" 2>/dev/null; }; then
  /usr/sbin/sshd -f "$DIR/sshd_config" -E "$DIR/sshd.log"
fi
echo "export SSH_TEST_PORT=$PORT" >&3
