/*
 * Keeps the parent's borders and full-span rule, passing px and fullSpanTypes on unchanged.
 */
package com.melrevo.qingquvideo.ui.main.home.adapter

class StaggeredGridBorderExpandDecoration(px: Int, vararg fullSpanTypes: Int) : StaggeredGridBorderDecoration(px, *fullSpanTypes)
