// Skeleton: filled by the issue "Photo gallery and preview".
package com.zhihu.matisse.filter;

public abstract class Filter {
}
