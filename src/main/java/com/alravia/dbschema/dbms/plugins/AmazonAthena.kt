package com.alravia.dbschema.dbms.plugins

import com.alravia.dbschema.dbms.Dbms

/**
 * The DBMS plug-ins that AthenaFactory and GoogleBigQueryFactory make: each has the defaults of an SQL database under
 * its own name, as `Dbms.get` gives a dbId without a definition of its own (no driver for either is here).
 */
class AmazonAthena : Dbms("AmazonAthena", false, 128)

class GoogleBigQuery : Dbms("GoogleBigQuery", false, 128)
