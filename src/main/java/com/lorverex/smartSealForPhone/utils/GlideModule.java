package com.lorverex.smartSealForPhone.utils;

import com.bumptech.glide.module.AppGlideModule;

//自定义glide类
@com.bumptech.glide.annotation.GlideModule
public final class GlideModule extends AppGlideModule {
}
