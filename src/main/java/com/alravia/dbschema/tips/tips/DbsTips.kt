package com.alravia.dbschema.tips.tips

import unnamed.TipsContainer

/** Tips and tricks for working with the program. */
class DbsTips : TipsContainer {
    override fun key(): String = "tips"
}
