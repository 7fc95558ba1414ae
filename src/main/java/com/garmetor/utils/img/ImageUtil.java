/*
 * Exposes Hutool's ImgUtil static image helpers under this package, adding nothing.
 */
package com.garmetor.utils.img;

import cn.hutool.core.img.ImgUtil;

public class ImageUtil extends ImgUtil {

}
