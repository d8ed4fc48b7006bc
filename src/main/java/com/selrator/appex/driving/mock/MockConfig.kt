/*
 * Every sensor file is optional, and writeFilesToMockDirectory copies whichever are present into
 * mockDirectory.
 */
package com.selrator.appex.driving.mock

/**
 * What a mock trip replays: the recorded sensor files, the directory they are copied to, and how
 * fast they are played back.
 */
interface MockConfig {
    val mockDirectory: String
    val isFastMock: Boolean
    val cadence: Double
    val accelerometerFile: MockFileProvider?
    val gravityFile: MockFileProvider?
    val locationFile: MockFileProvider?
    val motionFile: MockFileProvider?
    val transitionFile: MockFileProvider?

    /**
     * Copies the files into [mockDirectory] under the names the engine reads.
     */
    fun writeFilesToMockDirectory()
}
