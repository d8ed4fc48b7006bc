package com.selrator.coreengine.obfuscated

import qc.d_2

object JsonOptionsD : (d_2) -> Unit {

    override fun invoke(options: d_2) { configure(options) }

    fun configure(options: d_2) {
        with(options) {
            d(true)
        }
    }
}
