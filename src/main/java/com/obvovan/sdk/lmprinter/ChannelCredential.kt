package com.obvovan.sdk.lmprinter

/**
 * The constructor is private so instances come only from Builder or printerAdminPassword.
 */
data class ChannelCredential private constructor(
    internal var password: String?,
    internal val type: Type
) {
    companion object {
        fun printerAdminPassword(password: String): ChannelCredential {
            return Builder().password(password).build()
        }
    }

    /**
     * Channel password type
     */
    enum class Type {
        /**
         * printer admin password is used for channel authentication
         */
        PrinterAdminPassword,
    }

    /**
     * A builder class for [ChannelCredential]
     */
    class Builder {
        /**
         * The default type applies even when type() is never called.
         */
        var type: Type = Type.PrinterAdminPassword
            private set
        var password: String? = null
            private set

        /**
         * Set [ChannelCredential.Type]
         *
         * @param type The [ChannelCredential.Type]
         * @return [ChannelCredential.Builder]
         */
        fun type(type: Type): Builder {
            this.type = type
            return this
        }

        /**
         * Set password for channel authentication
         *
         * @param password The password
         * @return [ChannelCredential.Builder]
         */
        fun password(password: String): Builder {
            this.password = password
            return this
        }

        /**
         * Build [ChannelCredential]
         *
         * @return A [ChannelCredential] object
         */
        fun build(): ChannelCredential {
            // Password stays null if password() was not called before build().
            return ChannelCredential(password, type)
        }
    }
}
