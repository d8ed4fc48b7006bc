/*
 * Builds the offline cache interceptor for Koin and fills in any null constructor argument from
 * the scope: the Android context through androidContext and the config through a scope lookup.
 */
package unnamed

import android.content.Context
import com.selrator.appex.core.api.registration.ArityConfig
import org.koin.android.ext.koin.androidContext
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

internal class OfflineCacheDefinition(private val context: Context?, private val config: ArityConfig?) :
    Function2<Scope, ParametersHolder, OfflineCacheInterceptor> {
    override fun invoke(scope: Scope, parameters: ParametersHolder): OfflineCacheInterceptor {
        return OfflineCacheInterceptor(
            context ?: scope.androidContext(),
            (config ?: scope.get())
                .httpCache
        )
    }
}
