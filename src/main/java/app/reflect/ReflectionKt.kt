/*
 * Gets the Java Class behind a Kotlin KClass by casting it to ClassBasedDeclarationContainer and
 * reading jClass. getJavaObjectType also swaps primitive classes for their boxed wrappers.
 */
package app.reflect

import kotlin.jvm.internal.ClassBasedDeclarationContainer
import kotlin.reflect.KClass

fun <T : Any> getJavaClass(kClass: KClass<T>): Class<T> = (kClass as ClassBasedDeclarationContainer).jClass as Class<T>

fun <T : Any> getJavaObjectType(kClass: KClass<T>): Class<T> {
    val klazz = (kClass as ClassBasedDeclarationContainer).jClass
    if (!klazz.isPrimitive) {
        // Reference types return as they are. Only primitives go on to the name lookup, so for
        // example int becomes Integer's object type.
        return klazz as Class<T>
    }
    // map primitive types to their boxed counterparts
    return when (klazz.name) {
        "void" -> Void::class.javaObjectType
        "boolean" -> Boolean::class.javaObjectType
        "char" -> Char::class.javaObjectType
        "short" -> Short::class.javaObjectType
        "byte" -> Byte::class.javaObjectType
        "long" -> Long::class.javaObjectType
        "float" -> Float::class.javaObjectType
        "double" -> Double::class.javaObjectType
        "int" -> Int::class.javaObjectType
        else -> klazz
    } as Class<T>
}
