package com.selrator.coreengine.obfuscated

object ConstantsHolder
