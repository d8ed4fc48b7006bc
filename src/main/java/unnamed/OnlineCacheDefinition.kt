/*
 * Builds the online cache interceptor for Koin, taking the config from the scope when none was
 * passed and handing over only its httpCache.
 */
package unnamed

import com.selrator.appex.core.api.registration.ArityConfig
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

internal class OnlineCacheDefinition(private val config: ArityConfig?) :
    Function2<Scope, ParametersHolder, OnlineCacheInterceptor> {
    override fun invoke(scope: Scope, parameters: ParametersHolder): OnlineCacheInterceptor {
        return OnlineCacheInterceptor(
            (config ?: scope.get())
                .httpCache
        )
    }
}
