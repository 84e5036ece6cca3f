/*
 * Route path constants; wx_path names the path /find/FindFragment.
 */
package com.landetia

object RoutePath{


    const val wx_path = "/find/FindFragment"



}
