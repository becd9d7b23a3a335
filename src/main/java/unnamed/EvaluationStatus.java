/*
 * The two outcomes of the trial-period check.
 */
package unnamed;

public enum EvaluationStatus {
	VALID, INVALID;
}
