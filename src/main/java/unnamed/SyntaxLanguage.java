/*
 * A fixed set of text languages, from plain text and SQL to Markdown.
 */
package unnamed;

public enum SyntaxLanguage {
    PlainText,
    SQL,
    Groovy,
    JavaScript,
    Json,
    XML,
    Bash,
    Markdown;

}
