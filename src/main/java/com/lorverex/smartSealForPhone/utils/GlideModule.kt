package com.lorverex.smartSealForPhone.utils

import com.bumptech.glide.module.AppGlideModule

//自定义glide类
class GlideModule:AppGlideModule(){
}
