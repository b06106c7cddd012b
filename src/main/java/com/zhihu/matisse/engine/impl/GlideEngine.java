// Skeleton: filled by the issue "Photo gallery and preview".
package com.zhihu.matisse.engine.impl;

public class GlideEngine {
}
