/*
 * Holds app constants, and all but IS_DEBUGGING need an instance to reach.
 */
package com.zalvarel.goonj.refactor.config;

public class Configurations {
    public static final Boolean IS_DEBUGGING = true;
    public final Integer LIMIT = 15;
    public final Integer LIMIT_100 = 100;
    public final Integer PLAYER_HEIGHT = 210;
}
