package org.fensavia.pipeline.tts.aws.impl;

import java.io.ByteArrayInputStream;
import java.net.URI;
import java.time.Duration;
import java.util.List;
import java.util.Map;

import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioInputStream;

import org.fensavia.pipeline.tts.TTSEngine;
import org.fensavia.pipeline.tts.TTSService;

import software.amazon.awssdk.auth.credentials.AwsBasicCredentials;
import software.amazon.awssdk.auth.credentials.StaticCredentialsProvider;
import software.amazon.awssdk.awscore.retry.AwsRetryStrategy;
import software.amazon.awssdk.core.exception.SdkException;
import software.amazon.awssdk.http.urlconnection.UrlConnectionHttpClient;
import software.amazon.awssdk.regions.Region;
import software.amazon.awssdk.services.polly.PollyClient;
import software.amazon.awssdk.services.polly.model.OutputFormat;
import software.amazon.awssdk.services.polly.model.TextType;
import software.amazon.awssdk.services.polly.model.Voice;

/**
 * Amazon Polly, through the AWS SDK. Settings: tts.aws.endpoint, tts.aws.accesskey,
 * tts.aws.secretkey, tts.aws.region (default us-east-1).
 */
public class AWSPollyTTSService implements TTSService {

	static final int RATE = 16000;

	public TTSEngine newEngine(Map<String,String> properties) throws ServiceDisabledException {
		String endpoint = setting(properties, "tts.aws.endpoint");
		PollyClient client = PollyClient.builder()
			.endpointOverride(URI.create(endpoint))
			.region(Region.of(properties.getOrDefault("tts.aws.region", "us-east-1")))
			.credentialsProvider(StaticCredentialsProvider.create(AwsBasicCredentials.create(
				setting(properties, "tts.aws.accesskey"), setting(properties, "tts.aws.secretkey"))))
			.httpClient(UrlConnectionHttpClient.builder().connectionTimeout(Duration.ofSeconds(5))
			                                   .socketTimeout(Duration.ofSeconds(60)).build())
			.overrideConfiguration(c -> c.retryStrategy(AwsRetryStrategy.doNotRetry()))
			.build();
		List<Voice> voices;
		try {
			voices = client.describeVoices(r -> {}).voices();
		} catch (SdkException e) {
			client.close();
			throw new ServiceDisabledException("Amazon Polly at " + endpoint + " refused the call: " + e.getMessage(), e);
		}
		if (voices.isEmpty())
			throw new ServiceDisabledException("Amazon Polly at " + endpoint + " has no voices");
		return (ssml, lang, voice) -> {
			byte[] pcm = client.synthesizeSpeechAsBytes(r -> r.text(ssml).textType(TextType.SSML)
				.outputFormat(OutputFormat.PCM).sampleRate(String.valueOf(RATE))
				.voiceId(voice(voices, lang, voice))).asByteArray();
			return new AudioInputStream(new ByteArrayInputStream(pcm), new AudioFormat(RATE, 16, 1, true, false), pcm.length / 2);
		};
	}

	/** The voice named, else the first of the language (or of its primary subtag), else the first. */
	static String voice(List<Voice> voices, String lang, String name) {
		Voice best = voices.get(0);
		int score = 0;
		String primary = lang == null ? "" : lang.replaceAll("-.*", "");
		for (Voice v : voices) {
			int s = v.idAsString().equalsIgnoreCase(name) || v.name().equalsIgnoreCase(name) ? 3
				: v.languageCodeAsString().equalsIgnoreCase(lang) ? 2
				: v.languageCodeAsString().replaceAll("-.*", "").equalsIgnoreCase(primary) ? 1 : 0;
			if (s > score) {
				best = v;
				score = s;
			}
		}
		return best.idAsString();
	}

	static String setting(Map<String,String> properties, String name) throws ServiceDisabledException {
		String v = properties.get(name);
		if (v == null || v.isEmpty())
			throw new ServiceDisabledException("Amazon Polly: setting " + name + " is missing");
		return v;
	}

	public String getName() {
		return "aws";
	}

	public String getDisplayName() {
		return "Amazon Polly";
	}
}
