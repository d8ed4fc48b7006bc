/*
 * Registers two Koin singletons, an online and an offline cache interceptor, each built by its own
 * definition class from the optionally supplied context and config.
 */
package unnamed

import android.content.Context
import com.selrator.appex.core.api.registration.ArityConfig
import com.selrator.appex.registration.networking.CacheInterceptor
import org.koin.core.module.Module
import org.koin.core.qualifier.named
import org.koin.dsl.bind

internal class CacheModule(private val context: Context?, private val config: ArityConfig?) :
        Function1<Module, Unit> {
    override fun invoke(module: Module) {
        // Both singletons bind CacheInterceptor, so a lookup must give the qualifier name to
        // choose between them.
        module.single(named("CacheInterceptorOnline")) {
            OnlineCacheDefinition(config).invoke(this, it)
        } bind CacheInterceptor::class
        module.single(named("CacheInterceptorOffline")) {
            OfflineCacheDefinition(context, config).invoke(this, it)
        } bind CacheInterceptor::class
    }
}
