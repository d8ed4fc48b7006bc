/*
 * Reads the address from DataStore on every call, so it follows later changes to the stored value.
 */
package app.rewards

import app.data.DataStore

/**
 * The signed-in member's e-mail address, as MemberService reads it for its requests.
 */
class EmailProvider {

    fun getUserEmail(): String {
        return DataStore.getInstance().getString("UserData.emailAddress")
    }
}
