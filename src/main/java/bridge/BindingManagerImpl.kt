/*
 * Answers binding lookups with the string that MessageRegistry holds for the given array item.
 */
package bridge

import app.data.MessageRegistry
import com.melvero.common.data.IBindingManager

class BindingManagerImpl : IBindingManager {

	override fun getSelectedIndexFoArrayItem(arrayItem: String): String {
		return MessageRegistry.getInstance().getValueString(arrayItem)
	}
}
