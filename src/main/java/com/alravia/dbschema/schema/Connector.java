/*
 * Stores one connection definition and turns it into a JDBC connection. getDriverUrl picks a
 * driver definition from the DBMS's driver type. getUrl either fills that definition's URL
 * template from host, port, database and extra parameters, or adapts a custom URL. connect finds
 * the driver jar entry, builds the connection properties and opens the connection, read-only when
 * asked. With SSH enabled, the URL points at a local tunnel port instead. Error messages come from
 * the DBMS's error advisor, which is given this connector.
 */
package com.alravia.dbschema.schema;

import com.alravia.dbschema.dbms.DbmsTypes;
import unnamed.Advice;
import unnamed.ConnectorEnvironment;
import unnamed.DbmsErrorAdvisor;
import unnamed.DriverDefinition;
import unnamed.DriverJarClass;
import unnamed.DriverType;
import unnamed.DriverTypes;
import unnamed.ParamScope;
import unnamed.QueryExecutor;
import unnamed.SchemaMapping;

import java.io.IOException;
import java.io.StringReader;
import java.sql.Connection;
import java.sql.SQLException;
import java.util.List;
import java.util.Objects;
import java.util.Properties;

/**
 * A database connection as the user defined it: the driver, host, port, database, user and password, and the
 * JDBC URL built from the driver's URL template.
 */
public class Connector {

    public static final unnamed.LogWrapper L = new unnamed.LogWrapper(org.apache.logging.log4j.LogManager.getLogger(Connector.class));

    private final String name;
    private final String dbId;
    private String driverJarClassName, driverJarFileName, driverDesc;
    private String host;
    private int port;
    private String instance;
    private String userName;
    private String password;
    private boolean rememberPassword;
    private boolean readOnly;
    private String customUrl;
    /**
     * Indexed by each scope's position in ParamScope.params; the db scope is kept in instance
     * instead.
     */
    private final String[] urlParams = new String[5];
    private String timeZone;
    private String connectionProperties;
    private ConnectorEnvironment environment = ConnectorEnvironment.Normal;
    private final SchemaMapping mapping = new SchemaMapping();
    private boolean sshEnable, sshUseKey;
    private String sshHost, sshUser, sshPassword, sshPrivateKeyFile, sshPassphrase;
    private int sshPort = 22;
    private boolean visibleInMenu = true;

    public Connector(String name, String dbId) {
        this.name = name;
        this.dbId = dbId;
    }

    public String getName() { return name; }
    public String getDbId() { return dbId; }

    public String getDriverJarClassName() { return driverJarClassName; }
    public void setDriverJarClassName(String driverJarClassName) { this.driverJarClassName = driverJarClassName; }
    public String getDriverJarFileName() { return driverJarFileName; }
    public void setDriverJarFileName(String driverJarFileName) { this.driverJarFileName = driverJarFileName; }
    public void setDriverDesc(String driverDesc) { this.driverDesc = driverDesc; }

    /**
     * The driver definition chosen for this connector: the one with the stored description, else the one of the
     * stored driver class, else the default one of the DBMS.
     */
    public DriverDefinition getDriverUrl() {
        // Tries a description match first, then a driver-class match, then the definition whose
        // isDefo is true, then the first one. Returns null only when the DBMS has no definitions.
        List<DriverDefinition> drivers = DriverTypes.getOrCreate(dbId).getEffectiveDrivers();
        for (DriverDefinition d : drivers) if (driverDesc != null && driverDesc.equals(d.getDescription())) return d;
        for (DriverDefinition d : drivers) if (driverJarClassName != null && d.matchesDriverClass(driverJarClassName)) return d;
        for (DriverDefinition d : drivers) if (d.isDefo()) return d;
        return drivers.isEmpty() ? null : drivers.get(0);
    }

    public String getHost() { return host; }
    public void setHost(String host) { this.host = host; }
    public int getPort() { return port; }
    public void setPort(int port) { this.port = port; }
    public String getInstance() { return instance; }

    /** Returns true when the value changed. */
    public boolean setInstance(String instance) {
        // Objects.equals allows either value to be null; setting the same value again reports
        // false.
        boolean changed = !Objects.equals(this.instance, instance);
        this.instance = instance;
        return changed;
    }

    public String getUserName() { return userName; }
    public void setUserName(String userName) { this.userName = userName; }
    public String getPassword() { return password; }
    public void setPassword(String password) { this.password = password; }
    public boolean isRememberPassword() { return rememberPassword; }
    public void setRememberPassword(boolean rememberPassword) { this.rememberPassword = rememberPassword; }
    public boolean isReadOnly() { return readOnly; }
    public void setReadOnly(boolean readOnly) { this.readOnly = readOnly; }
    public String getCustomUrl() { return customUrl; }
    public void setCustomUrl(String customUrl) { this.customUrl = customUrl; }

    public String getUrlParam(ParamScope param) {
        // The db scope reads instance, and every other scope reads its slot in urlParams. A scope
        // missing from ParamScope.params gives index -1 and throws ArrayIndexOutOfBoundsException.
        return param == ParamScope.db ? instance : urlParams[ParamScope.params.indexOf(param)];
    }

    /** Returns true when the value changed. */
    public boolean setUrlParam(ParamScope param, String value) {
        // The db scope goes through setInstance, so both getters and setters share one stored
        // value.
        if (param == ParamScope.db) return setInstance(value);
        int i = ParamScope.params.indexOf(param);
        boolean changed = !Objects.equals(urlParams[i], value);
        urlParams[i] = value;
        return changed;
    }

    public String getTimeZone() { return timeZone; }
    public void setTimeZone(String timeZone) { this.timeZone = timeZone; }
    public String getConnectionProperties() { return connectionProperties; }
    public void setConnectionProperties(String connectionProperties) { this.connectionProperties = connectionProperties; }
    public ConnectorEnvironment getEnvironment() { return environment; }
    public void setEnvironment(ConnectorEnvironment environment) { this.environment = environment; }
    public SchemaMapping getMapping() { return mapping; }

    public boolean isSshEnable() { return sshEnable; }
    public void setSshEnable(boolean sshEnable) { this.sshEnable = sshEnable; }
    public String getSshHost() { return sshHost; }
    public void setSshHost(String sshHost) { this.sshHost = sshHost; }
    public int getSshPort() { return sshPort; }
    public void setSshPort(int sshPort) { this.sshPort = sshPort; }
    public String getSshUser() { return sshUser; }
    public void setSshUser(String sshUser) { this.sshUser = sshUser; }
    public boolean isSshUseKey() { return sshUseKey; }
    public void setSshUseKey(boolean sshUseKey) { this.sshUseKey = sshUseKey; }
    public String getSshPassword() { return sshPassword; }
    public void setSshPassword(String sshPassword) { this.sshPassword = sshPassword; }
    public String getSshPrivateKeyFile() { return sshPrivateKeyFile; }
    public void setSshPrivateKeyFile(String sshPrivateKeyFile) { this.sshPrivateKeyFile = sshPrivateKeyFile; }
    public String getSshPassphrase() { return sshPassphrase; }
    public void setSshPassphrase(String sshPassphrase) { this.sshPassphrase = sshPassphrase; }
    public boolean isVisibleInMenu() { return visibleInMenu; }
    public void setVisibleInMenu(boolean visibleInMenu) { this.visibleInMenu = visibleInMenu; }

    public boolean isLocalhost() {
        // A null or empty host counts as local, as do "localhost" in any case, any address
        // starting with 127. and ::1. Other names are not resolved.
        return host == null || host.isEmpty() || host.equalsIgnoreCase("localhost") || host.startsWith("127.") || host.equals("::1");
    }

    /**
     * The JDBC URL: the custom one when set, else the driver's template with its placeholders filled.
     */
    public String getUrl() {
        // A null host is written as localhost, in line with isLocalhost.
        return getUrl(host == null ? "localhost" : host, port);
    }

    /** The URL with another host and port: the local end of the SSH tunnel, also in a custom URL that names the host and port. */
    private String getUrl(String host, int port) {
        if (customUrl != null && !customUrl.isBlank()) {
            return this.host == null || this.host.isBlank() ? customUrl : customUrl.replace(this.host + ":" + this.port, host + ":" + port);
        }
        DriverDefinition driver = getDriverUrl();
        // Throws rather than building a URL when the DBMS has no driver definition.
        if (driver == null) throw new IllegalStateException("No driver is defined for " + dbId);
        String url = driver.getUrl()
                .replace("<host>", host)
                .replace("<port>", String.valueOf(port))
                .replace("<db>", instance == null ? "" : instance);
        // Each listed parameter's placeholder is replaced, and an unset one becomes an empty
        // string.
        for (ParamScope p : ParamScope.params) {
            String v = getUrlParam(p);
            url = url.replace("<" + p.name() + ">", v == null ? "" : v);
        }
        return url;
    }

    /** Makes sure the definitions of the connector's DBMS are loaded before the first connect. */
    public void learnDbmsIfRequired() {
        // Called for its side effect only; the returned value is not used.
        DbmsTypes.forDbms(dbId);
    }

    /**
     * Opens a JDBC connection through the driver jar of the connector's driver type.
     */
    public Connection connect() throws SQLException {
        DriverType type = DriverTypes.getOrCreate(dbId);
        DriverDefinition driver = getDriverUrl();
        // Stores the chosen definition's driver class when none is stored, which changes the
        // connector for later calls.
        if (driverJarClassName == null && driver != null) driverJarClassName = driver.getDriverClass();
        DriverJarClass entry = type.findDriverEntry(this);
        if (entry == null) {
            // The message names two driver folders for this DBMS.
            throw new SQLException("No JDBC driver found for " + dbId + " in " + unnamed.AppPaths.driverDir(dbId) + " or " + unnamed.AppPaths.driversDir().resolve(dbId) + ". Add the driver jar there.");
        }
        Properties properties = new Properties();
        // The text is parsed in java.util.Properties format, one key=value per line; a read error
        // is rethrown as an SQLException.
        if (connectionProperties != null) {
            try {
                properties.load(new StringReader(connectionProperties));
            } catch (IOException e) {
                throw new SQLException(e);
            }
        }
        // Set after parsing, so the user and password fields override any user or password keys in
        // the text.
        if (userName != null) properties.setProperty("user", userName);
        if (password != null) properties.setProperty("password", password);
        String url = sshEnable ? getUrl("127.0.0.1", unnamed.SshTunnel.localPort(this)) : getUrl();
        Connection connection = entry.getDriver().connect(url, properties);
        // JDBC drivers return null from connect for a URL they do not accept, so null becomes an
        // exception here.
        if (connection == null) throw new SQLException("The driver " + entry.getClassName() + " does not accept the URL " + getUrl());
        // If setting read-only fails, the connection is closed before rethrowing, with any close
        // error attached as suppressed. The caller never receives a half-configured connection.
        try {
            connection.setReadOnly(readOnly);
        } catch (SQLException | RuntimeException e) {
            try {
                connection.close();
            } catch (SQLException ce) {
                e.addSuppressed(ce);
            }
            throw e;
        }
        return connection;
    }

    public QueryExecutor startEnvoy(String title) throws SQLException {
        // Each call makes a new executor bound to this connector and title.
        return new QueryExecutor(this, title);
    }

    public String getPlainMessageAndAdvice(Throwable e) {
        // Both message methods ask the error advisor of this connector's DBMS and pass it the
        // connector.
        return DbmsErrorAdvisor.Companion.forDbms(dbId).toPlainMessage(e, this);
    }

    public String getHTMLMessageAndAdvice(Throwable e, String title, String details, Advice advice) {
        return DbmsErrorAdvisor.Companion.forDbms(dbId).toHtmlMessageDetailed(e, title, details, this, advice);
    }

    @Override
    public String toString() {
        return name;
    }
}
