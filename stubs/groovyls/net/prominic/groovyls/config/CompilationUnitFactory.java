/*
 * Stand-in for the Groovy language server's (net.prominic.groovyls) compilation unit factory, which no
 * registry serves: only the members the program calls. It gives the compiler configuration, with the
 * additional classpath, that GroovyServices compiles the opened text with.
 */
package net.prominic.groovyls.config;

import java.util.ArrayList;
import java.util.List;
import org.codehaus.groovy.control.CompilerConfiguration;

public class CompilationUnitFactory {
    private List<String> additionalClasspathList = new ArrayList<>();

    public CompilerConfiguration getConfiguration() {
        CompilerConfiguration configuration = new CompilerConfiguration();
        configuration.setClasspathList(additionalClasspathList);
        return configuration;
    }

    public void setAdditionalClasspathList(List<String> classpath) {
        additionalClasspathList = new ArrayList<>(classpath);
    }
}
