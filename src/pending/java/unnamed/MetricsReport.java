/*
 * Holds one row of metrics and adds it as an entry to the owner's ExplainPlan when report is
 * called. The optional suffix must be set before report for it to appear in the combined title.
 * Each call to report passes the current field values to addEntry.
 */
package unnamed;

final class MetricsReport {

    private final int rowCount;
    private final String title;
    private final String subtitle;
    private final double ratioA;
    private final double ratioB;
    private final double ratioC;
    private final int level;
    /**
     * Null until setSuffix is called, because the constructor does not set it.
     */
    private String suffix;
    final StreamAdapter owner;

    public MetricsReport(StreamAdapter owner, int rowCount, String title, String subtitle, double ratioA, double ratioB, double ratioC, int level) {
        this.owner = owner;
        this.rowCount = rowCount;
        this.title = title;
        this.subtitle = subtitle;
        this.ratioA = ratioA;
        this.ratioB = ratioB;
        this.ratioC = ratioC;
        this.level = level;
    }

    public final void setSuffix(String suffix) {
        this.suffix = suffix;
    }

    public final void report() {
        // The suffix is added with a single space only when it is not null. For example, title
        // "Scan" with suffix "idx" gives "Scan idx", and a null suffix gives just "Scan".
        String fullTitle = this.title + (this.suffix != null ? " " + this.suffix : "");
        ExplainPlan explainPlan = owner.getExplainPlan();
        int rowCount = this.rowCount;
        String title = this.title;
        String suffix = this.suffix;
        double ratioA = this.ratioA;
        // The array holds ratioA, ratioB, ratioC, level, suffix, subtitle and title in that order,
        // so the receiver reads them by position. The suffix slot may be null.
        Object[] values = new Object[7];
        values[0] = this.ratioA;
        values[1] = ratioB;
        values[2] = ratioC;
        values[3] = level;
        values[4] = this.suffix;
        values[5] = subtitle;
        values[6] = this.title;
        explainPlan.addEntry(rowCount, fullTitle, title, suffix, ratioA, values);
    }
}
