package com.selrator.commonevent

import java.net.URI
import qc.h_2

interface ICommonEvent {
    fun loadConfiguration(config: h_2)

    fun start()

    fun stop()

    fun inProgress(): Boolean

    /**
     * Takes URIs rather than paths, so callers may pass any scheme.
     */
    fun getFiles(): Array<URI>

    fun setFiles(files: Array<URI>)
}
