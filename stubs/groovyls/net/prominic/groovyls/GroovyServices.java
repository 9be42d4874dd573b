/*
 * Stand-in for the Groovy language server's (net.prominic.groovyls) services, which no registry
 * serves: only the members the program calls. It compiles the opened text with the Groovy compiler
 * and publishes its errors as diagnostics; it completes the members of the declared type of the
 * variable (or the class) before a '.', else the script's variables and the Groovy keywords; and it
 * gives the signatures of the method whose call the caret is in.
 */
package net.prominic.groovyls;

import groovy.lang.GroovyClassLoader;
import java.lang.reflect.Method;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.CompletableFuture;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;
import net.prominic.groovyls.config.CompilationUnitFactory;
import org.codehaus.groovy.ast.ClassNode;
import org.codehaus.groovy.ast.CodeVisitorSupport;
import org.codehaus.groovy.ast.ImportNode;
import org.codehaus.groovy.ast.ModuleNode;
import org.codehaus.groovy.ast.expr.DeclarationExpression;
import org.codehaus.groovy.control.CompilationFailedException;
import org.codehaus.groovy.control.CompilationUnit;
import org.codehaus.groovy.control.Phases;
import org.codehaus.groovy.control.SourceUnit;
import org.codehaus.groovy.control.messages.ExceptionMessage;
import org.codehaus.groovy.control.messages.Message;
import org.codehaus.groovy.control.messages.SyntaxErrorMessage;
import org.codehaus.groovy.syntax.SyntaxException;
import org.eclipse.lsp4j.CompletionItem;
import org.eclipse.lsp4j.CompletionItemKind;
import org.eclipse.lsp4j.CompletionList;
import org.eclipse.lsp4j.CompletionParams;
import org.eclipse.lsp4j.Diagnostic;
import org.eclipse.lsp4j.DiagnosticSeverity;
import org.eclipse.lsp4j.DidOpenTextDocumentParams;
import org.eclipse.lsp4j.Position;
import org.eclipse.lsp4j.PublishDiagnosticsParams;
import org.eclipse.lsp4j.Range;
import org.eclipse.lsp4j.SignatureHelp;
import org.eclipse.lsp4j.SignatureHelpParams;
import org.eclipse.lsp4j.SignatureInformation;
import org.eclipse.lsp4j.jsonrpc.messages.Either;
import org.eclipse.lsp4j.services.LanguageClient;

/**
 * Unlike the real GroovyServices, which implements LSP4J's TextDocumentService, WorkspaceService
 * and LanguageClientAware, this stub implements none of those interfaces, so it cannot be
 * registered as those services with an LSP4J launcher.
 */
public class GroovyServices {
    private static final List<String> KEYWORDS = Arrays.asList("def", "class", "import", "new", "return", "if", "else", "for",
            "while", "switch", "case", "break", "continue", "try", "catch", "finally", "throw", "in", "instanceof", "as", "true",
            "false", "null", "this", "println");
    private static final Pattern MEMBER = Pattern.compile("([A-Za-z_$][\\w$]*)\\s*\\.\\s*([\\w$]*)$");
    private static final Pattern CALL = Pattern.compile("([A-Za-z_$][\\w$]*)\\s*\\.\\s*([\\w$]+)\\s*\\([^()]*$");

    private final CompilationUnitFactory factory;
    private final Map<String, String> texts = new HashMap<>();
    private Path workspaceRoot;
    private LanguageClient client;

    public GroovyServices(CompilationUnitFactory factory) {
        this.factory = factory;
    }

    public void setWorkspaceRoot(Path workspaceRoot) {
        this.workspaceRoot = workspaceRoot;
    }

    public void connect(LanguageClient client) {
        this.client = client;
    }

    /** Keeps the text of the document and publishes the errors the compiler finds in it. */
    public void didOpen(DidOpenTextDocumentParams params) {
        String uri = params.getTextDocument().getUri();
        texts.put(uri, params.getTextDocument().getText());
        List<Diagnostic> diagnostics = new ArrayList<>();
        compile(params.getTextDocument().getText(), diagnostics);
        if (client != null) client.publishDiagnostics(new PublishDiagnosticsParams(uri, diagnostics));
    }

    public CompletableFuture<Either<List<CompletionItem>, CompletionList>> completion(CompletionParams params) {
        String text = texts.getOrDefault(params.getTextDocument().getUri(), "");
        Position position = params.getPosition();
        String before = lineBefore(text, position);
        List<CompletionItem> items = new ArrayList<>();
        Matcher member = MEMBER.matcher(before);
        if (member.find()) {
            Class<?> type = typeOf(cutAt(text, position, member.start(1) + member.group(1).length()), member.group(1));
            if (type != null) addMembers(items, type, member.group(2));
        } else {
            String word = before.replaceAll("^.*?([\\w$]*)$", "$1");
            ModuleNode module = compile(cutAt(text, position, before.length() - word.length()), null);
            for (String name : variables(module).keySet()) {
                if (name.startsWith(word)) items.add(item(name, CompletionItemKind.Variable, null));
            }
            for (String keyword : KEYWORDS) {
                if (keyword.startsWith(word)) items.add(item(keyword, CompletionItemKind.Keyword, null));
            }
        }
        return CompletableFuture.completedFuture(Either.forLeft(items));
    }

    public CompletableFuture<SignatureHelp> signatureHelp(SignatureHelpParams params) {
        String text = texts.getOrDefault(params.getTextDocument().getUri(), "");
        String before = lineBefore(text, params.getPosition());
        List<SignatureInformation> signatures = new ArrayList<>();
        Matcher call = CALL.matcher(before);
        if (call.find()) {
            Class<?> type = typeOf(cutAt(text, params.getPosition(), call.start(1) + call.group(1).length()), call.group(1));
            if (type != null) {
                for (Method method : type.getMethods()) {
                    if (method.getName().equals(call.group(2))) signatures.add(new SignatureInformation(signature(method)));
                }
            }
        }
        return CompletableFuture.completedFuture(new SignatureHelp(signatures, signatures.isEmpty() ? null : 0, 0));
    }

    private static String lineBefore(String text, Position position) {
        String[] lines = text.split("\n", -1);
        if (position.getLine() < 0 || position.getLine() >= lines.length) return "";
        String line = lines[position.getLine()];
        return line.substring(0, Math.min(position.getCharacter(), line.length()));
    }

    /** The text with the caret's line cut from [column] to the caret, so that an unfinished member access parses. */
    private static String cutAt(String text, Position position, int column) {
        String[] lines = text.split("\n", -1);
        String line = lines[position.getLine()];
        lines[position.getLine()] = line.substring(0, column) + line.substring(Math.min(position.getCharacter(), line.length()));
        return String.join("\n", lines);
    }

    /** The class that the name stands for: the declared type of a variable of the script, else a class it names. */
    private Class<?> typeOf(String text, String name) {
        ModuleNode module = compile(text, null);
        ClassNode declared = variables(module).get(name);
        try (GroovyClassLoader loader = new GroovyClassLoader(getClass().getClassLoader(), factory.getConfiguration())) {
            if (declared != null) return loader.loadClass(declared.getName());
            if (module != null) {
                ImportNode imported = module.getImport(name);
                if (imported != null) return loader.loadClass(imported.getClassName());
                for (ImportNode star : module.getStarImports()) {
                    try {
                        return loader.loadClass(star.getPackageName() + name);
                    } catch (ClassNotFoundException e) {
                        // not in this package
                    }
                }
            }
            return loader.loadClass("java.lang." + name);
        } catch (Exception e) {
            return null;
        }
    }

    private static Map<String, ClassNode> variables(ModuleNode module) {
        Map<String, ClassNode> variables = new LinkedHashMap<>();
        if (module == null) return variables;
        module.getStatementBlock().visit(new CodeVisitorSupport() {
            @Override
            public void visitDeclarationExpression(DeclarationExpression expression) {
                if (!expression.isMultipleAssignmentDeclaration()) {
                    variables.put(expression.getVariableExpression().getName(), expression.getVariableExpression().getOriginType());
                }
                super.visitDeclarationExpression(expression);
            }
        });
        return variables;
    }

    /** The public methods and bean properties of the type whose names start with the prefix. */
    private static void addMembers(List<CompletionItem> items, Class<?> type, String prefix) {
        Map<String, CompletionItem> found = new TreeMap<>();
        for (Method method : type.getMethods()) {
            if (method.getDeclaringClass() == Object.class) continue;
            String name = method.getName();
            if (name.startsWith(prefix)) found.putIfAbsent(name + "()", item(name, CompletionItemKind.Method, signature(method)));
            String property = property(method);
            if (property != null && property.startsWith(prefix)) {
                found.putIfAbsent(property, item(property, CompletionItemKind.Property, method.getReturnType().getSimpleName()));
            }
        }
        items.addAll(found.values());
    }

    private static String property(Method method) {
        String name = method.getName();
        int from = name.startsWith("get") ? 3 : name.startsWith("is") ? 2 : -1;
        if (from < 0 || name.length() == from || method.getParameterCount() > 0) return null;
        return Character.toLowerCase(name.charAt(from)) + name.substring(from + 1);
    }

    private static String signature(Method method) {
        return method.getName() + "(" + Arrays.stream(method.getParameterTypes()).map(Class::getSimpleName).collect(Collectors.joining(", "))
                + "): " + method.getReturnType().getSimpleName();
    }

    private static CompletionItem item(String label, CompletionItemKind kind, String detail) {
        CompletionItem item = new CompletionItem(label);
        item.setKind(kind);
        item.setDetail(detail);
        item.setInsertText(label);
        return item;
    }

    /** Compiles the text up to the canonicalization phase; its errors go to [diagnostics] where given. */
    private ModuleNode compile(String text, List<Diagnostic> diagnostics) {
        CompilationUnit unit = new CompilationUnit(factory.getConfiguration(), null,
                new GroovyClassLoader(getClass().getClassLoader(), factory.getConfiguration()));
        SourceUnit source = unit.addSource(workspaceRoot == null ? "Completion.groovy" : workspaceRoot.resolve("Completion.groovy").toString(), text);
        try {
            unit.compile(Phases.CANONICALIZATION);
        } catch (CompilationFailedException e) {
            if (diagnostics != null) {
                for (Message message : unit.getErrorCollector().getErrors()) diagnostics.add(diagnostic(message));
            }
        }
        return source.getAST();
    }

    private static Diagnostic diagnostic(Message message) {
        if (message instanceof SyntaxErrorMessage) {
            SyntaxException e = ((SyntaxErrorMessage) message).getCause();
            Range range = new Range(new Position(Math.max(0, e.getStartLine() - 1), Math.max(0, e.getStartColumn() - 1)),
                    new Position(Math.max(0, e.getEndLine() - 1), Math.max(0, e.getEndColumn() - 1)));
            return new Diagnostic(range, e.getOriginalMessage(), DiagnosticSeverity.Error, "groovy");
        }
        String text = message instanceof ExceptionMessage ? ((ExceptionMessage) message).getCause().getMessage() : message.toString();
        return new Diagnostic(new Range(new Position(0, 0), new Position(0, 1)), text, DiagnosticSeverity.Error, "groovy");
    }
}
