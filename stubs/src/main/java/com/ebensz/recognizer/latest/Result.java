// Stand-in for the Ebensz pen SDK (not served by any registry): a recognition result.
package com.ebensz.recognizer.latest;

public class Result {

	private String bestCandidate;

	public Result(String bestCandidate) {
		this.bestCandidate = bestCandidate;
	}

	public String getBestCandidate() {
		return bestCandidate;
	}
}
