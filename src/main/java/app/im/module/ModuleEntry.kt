package app.im.module

/**
 * 每个模块对应一条记录，包含模块运行必要的配置数据，比如id等

 *
 * *
 * @param route 模块跳转路由
 *
 * *
 * @param strRes 模块名称对应资源id
 *
 * *
 * @param iconResID 模块图标
 *
 * *
 * @param featureKey 配置项服务端对应的key
 *
 * *
 * @param priority 优先级
 */
data class ModuleEntry(val route:String,val strRes:Int,val iconResID:Int,val featureKey:String,val priority:Int)
