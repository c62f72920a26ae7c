// Stand-in for the Baidu speech synthesizer: the app only names the type.
package com.baidu.speechsynthesizer;

public class SpeechSynthesizer {
}
