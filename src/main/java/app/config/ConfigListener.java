package app.config;

/**
 * Registered with ConfigManager.addListener to hear about configuration changes.
 */
public interface ConfigListener {
}
