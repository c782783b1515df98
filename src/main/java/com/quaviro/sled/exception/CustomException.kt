/*
 * An Exception that carries only a message. SpeechTest expects it when a conversion or recognition
 * fails.
 */
package com.quaviro.sled.exception

class CustomException(message: String) : Exception(message)
