package com.melvero.common.data

interface IBindingManager {
    fun getSelectedIndexFoArrayItem(arrayItem: String): String
}
