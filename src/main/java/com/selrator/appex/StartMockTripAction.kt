/*
 * Starts a mock trip by first writing the mock config's files into its mock directory. It then
 * passes that directory, the fast-mock flag and the cadence to the app's driving component.
 */
package com.selrator.appex

import com.selrator.appex.driving.mock.MockConfig

class StartMockTripAction(
    private val mockConfig: MockConfig,
    private val impl: ArityAppImpl
): Function0<Unit> {
    override fun invoke() {
        mockConfig.writeFilesToMockDirectory()
        impl.driving.startMockTrip(
            mockConfig.mockDirectory,
            mockConfig.isFastMock,
            mockConfig.cadence
        )
    }
}
