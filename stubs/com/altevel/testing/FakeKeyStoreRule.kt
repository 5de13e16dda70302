package com.altevel.testing

import org.junit.rules.ExternalResource

/**
 * Installs the stand-in "AndroidKeyStore" provider; order it before (outside) the activity rule.
 */
class FakeKeyStoreRule : ExternalResource() {
    override fun before() = FakeAndroidKeyStore.install()
    override fun after() = FakeAndroidKeyStore.uninstall()
}
