package com.dorvenor.plugin.simo.wan91.download;

import com.dorvenor.plugin.simo.easypermissions.v4.content.FileProvider;

/**
 * Description: Android7.0限制跨越应用去共享文件系统不能使用file://访问路径，
 * 即当targetSdkVersion大于等于24时需要将路径用content://方式发出，
 * 用FileProvider注册共享文件及权限，并使目标应用可以使用共享文件，
 */

public class DorveNorFileProvider extends FileProvider {
}
