package com.selrator.coreengine.obfuscated

import com.selrator.coreengine.remoteconfig.beans.Endpoint

internal object EndpointResolver {
    fun resolveEndpointUrl(service: String): String? {
        // Service is empty, so return null
        if (service.isEmpty()) {
            return null
        }

        // The host depends on the build environment. The configured path is appended with no
        // separator, so any slash must come from the path itself.
        val baseServerUrl =
            if (EnvironmentConfig.isNonProduction()) "https://api-staging.service.example" else "https://api.service.example"
        var endPointUrl: String? = null
        val rconf = RemoteConfigStore.getConfigurations()
        val endpoint: Endpoint? = rconf.endpointsMap[service]
        if (endpoint != null) {
            val endpointString = endpoint.endpoint
            if (endpointString != null) {
                // baseServerUrl retrieved depending upon configured environment
                endPointUrl = baseServerUrl + endpointString
            }
        }
        // endpoint or its path is missing, so null is returned
        return endPointUrl
    }
}
