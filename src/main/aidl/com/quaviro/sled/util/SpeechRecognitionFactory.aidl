package com.quaviro.sled.util;

interface SpeechRecognitionFactory {
    String getSpeechAssistantClassName();
    String getVoiceToTextConverterClassName();
}
