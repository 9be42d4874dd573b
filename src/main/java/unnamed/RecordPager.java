package unnamed;

import com.alravia.dbschema.dbms.Dbms;

public final class RecordPager extends QueryResult {

    final RecordSource owner;

    RecordPager(RecordSource owner) {
        this.owner = owner;
    }

    @Override
    public void onPageEnd() {
        super.onPageEnd();
        // more rows than one page holds: load the next page
        if (getRowCount() > Dbms.Companion.get(this.owner.getConnection().getDbmsType()).getSqlRecordsPerPage()) {
            RecordSource.fetchNextPage(this.owner);
        }
    }
}
