package com.fenviro.bearguard.child.common;

import com.zhihu.matisse.engine.ImageEngine;

/**
 * Image engine handed to the picker. The picker stand-in uses the system picker, which draws its
 * own thumbnails, so there is nothing to load here.
 */
public class Glide4Engine implements ImageEngine {
}
