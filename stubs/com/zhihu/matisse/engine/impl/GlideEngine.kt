// Stand-in for Matisse's Glide thumbnail engine: the system picker draws its own thumbnails.
package com.zhihu.matisse.engine.impl

class GlideEngine
