package com.zhihu.matisse.engine;

/**
 * Stand-in for the Matisse image picker library (not served by any registry): the thumbnail
 * loader type. The stand-in picks through the system picker, which draws its own thumbnails, so
 * the engine has no members.
 */
public interface ImageEngine {
}
