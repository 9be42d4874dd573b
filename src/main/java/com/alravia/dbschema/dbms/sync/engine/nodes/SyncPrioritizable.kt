package com.alravia.dbschema.dbms.sync.engine.nodes

/** The inline edit's name for a row of the compare tree (a pair or one of its differences). */
typealias SyncPrioritizable = unnamed.SyncActionNode
