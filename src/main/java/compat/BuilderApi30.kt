package compat

/**
 * Builds insets from API 30, where the platform builder also takes insets by type.
 */
open class BuilderApi30 : BuilderApi29()
