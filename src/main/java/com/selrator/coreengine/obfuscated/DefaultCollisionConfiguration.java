package com.selrator.coreengine.obfuscated;

import com.selrator.coreengine.collision.CollisionConfiguration;

/**
 * The configuration CollisionDetectionManager falls back to when it is given none: the collision
 * configuration with every value at its initial value (nothing read from the remote config).
 */
public class DefaultCollisionConfiguration extends CollisionConfiguration {
}
