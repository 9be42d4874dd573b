#!/usr/bin/env bash
# Installs (if missing) and starts PostgreSQL and MariaDB on 127.0.0.1 for the tests, and (re)creates in each a
# test database "shop": tables customers (with a comment) and orders linked by a foreign key, an index, a check
# constraint and a view (PostgreSQL also a domain type).
# Prints the environment the tests read; call it as:  eval "$(.ci/databases.sh)"
#   PG_TEST_PORT, MARIADB_TEST_PORT (user "tester", password "tester-pw", database "shop")
# Ports: PG_TEST_PORT / MARIADB_TEST_PORT when set, else 55432 / 53306. Data under $DB_TEST_DIR (/tmp/alravia-test-db).
set -e
exec 3>&1 1>&2
PG_PORT=${PG_TEST_PORT:-55432}
MY_PORT=${MARIADB_TEST_PORT:-53306}
DIR=${DB_TEST_DIR:-/tmp/alravia-test-db}
need=()
ls /usr/lib/postgresql/*/bin/initdb >/dev/null 2>&1 || need+=(postgresql)
command -v mariadbd >/dev/null 2>&1 || need+=(mariadb-server)
if [ ${#need[@]} -gt 0 ]; then
  apt-get update -qq
  DEBIAN_FRONTEND=noninteractive apt-get install -y -qq "${need[@]}"
fi
mkdir -p "$DIR"; chmod 755 "$DIR"

# PostgreSQL: an own cluster, password authentication over TCP on loopback
PGBIN=$(ls -d /usr/lib/postgresql/*/bin | sort -V | tail -1)
if [ ! -f "$DIR/pg/PG_VERSION" ]; then
  mkdir -p "$DIR/pg"; chown postgres "$DIR/pg"
  echo "tester-pw" > "$DIR/pwfile"; chown postgres "$DIR/pwfile"
  runuser -u postgres -- "$PGBIN/initdb" -D "$DIR/pg" -U tester --pwfile="$DIR/pwfile" -A scram-sha-256 >/dev/null
fi
if ! runuser -u postgres -- "$PGBIN/pg_ctl" -D "$DIR/pg" status >/dev/null 2>&1; then
  runuser -u postgres -- "$PGBIN/pg_ctl" -D "$DIR/pg" -l "$DIR/pg/server.log" -w \
    -o "-c listen_addresses=127.0.0.1 -p $PG_PORT -k $DIR/pg" start >/dev/null 3>&-
fi
export PGPASSWORD=tester-pw
psql -h 127.0.0.1 -p "$PG_PORT" -U tester -d postgres -q -c "DROP DATABASE IF EXISTS shop WITH (FORCE)" -c "CREATE DATABASE shop"
SQL_TABLES="
CREATE TABLE customers (id INT PRIMARY KEY, name VARCHAR(100) NOT NULL, email VARCHAR(200));
CREATE TABLE orders (id INT PRIMARY KEY, customer_id INT NOT NULL, amount DECIMAL(10,2), created DATE,
  CONSTRAINT chk_amount CHECK (amount >= 0),
  CONSTRAINT fk_orders_customers FOREIGN KEY (customer_id) REFERENCES customers (id));
CREATE INDEX idx_orders_created ON orders (created);
CREATE VIEW customer_orders AS SELECT c.name, o.amount FROM customers c JOIN orders o ON o.customer_id = c.id;"
psql -h 127.0.0.1 -p "$PG_PORT" -U tester -d shop -q -v ON_ERROR_STOP=1 -c "$SQL_TABLES" \
  -c "CREATE DOMAIN positive_amount AS DECIMAL(10,2) CHECK (VALUE >= 0)" -c "COMMENT ON TABLE customers IS 'Who buys'" \
  -c "COMMENT ON SCHEMA public IS 'The shop'"

# MariaDB: an own data folder, user tester for 127.0.0.1
if [ ! -d "$DIR/maria/mysql" ]; then
  mkdir -p "$DIR/maria"; chown mysql "$DIR/maria"
  mariadb-install-db --user=mysql --datadir="$DIR/maria" --auth-root-authentication-method=socket >/dev/null
fi
if ! mariadb-admin --socket="$DIR/maria/maria.sock" ping >/dev/null 2>&1; then
  # detached and without the caller's output, so that "$(.ci/databases.sh)" returns
  setsid runuser -u mysql -- mariadbd --datadir="$DIR/maria" --port="$MY_PORT" --bind-address=127.0.0.1 \
    --socket="$DIR/maria/maria.sock" --pid-file="$DIR/maria/maria.pid" --log-error="$DIR/maria/maria.log" </dev/null >/dev/null 2>&1 3>&- &
  for _ in $(seq 60); do mariadb-admin --socket="$DIR/maria/maria.sock" ping >/dev/null 2>&1 && break; sleep 0.5; done
fi
mariadb --socket="$DIR/maria/maria.sock" -u root -e "
DROP DATABASE IF EXISTS shop; CREATE DATABASE shop;
CREATE USER IF NOT EXISTS 'tester'@'127.0.0.1' IDENTIFIED BY 'tester-pw';
GRANT ALL ON shop.* TO 'tester'@'127.0.0.1';
USE shop; $SQL_TABLES
ALTER TABLE customers COMMENT = 'Who buys';"

echo "export PG_TEST_PORT=$PG_PORT MARIADB_TEST_PORT=$MY_PORT" >&3
