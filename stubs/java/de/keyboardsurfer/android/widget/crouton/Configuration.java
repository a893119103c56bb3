/*
 * Replacement written for this project of Crouton's Configuration (the served Crouton hides
 * members the app calls, so the whole of it is replaced). Holds how long a Crouton stays shown.
 */
package de.keyboardsurfer.android.widget.crouton;

public class Configuration {

	final int durationInMilliseconds;

	private Configuration(Builder builder) {
		this.durationInMilliseconds = builder.durationInMilliseconds;
	}

	public static class Builder {
		private int durationInMilliseconds = 3000;

		public Builder setDuration(int duration) {
			this.durationInMilliseconds = duration;
			return this;
		}

		public Configuration build() {
			return new Configuration(this);
		}
	}
}
