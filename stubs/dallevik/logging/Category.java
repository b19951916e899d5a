/*
 * Stand-in for the Sismon client library's event categories: only those the application uses.
 */
package dallevik.logging;

/**
 * Category of a Sismon event.
 */
public enum Category {
	Startup,
	Shutdown
}
