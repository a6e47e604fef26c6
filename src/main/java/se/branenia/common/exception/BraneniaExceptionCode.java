/*
 * Fixed set of reason codes that a Branenia exception carries.
 */
package se.branenia.common.exception;

public enum BraneniaExceptionCode
{
  NOTFOUND, DENIED, UNKNOWN, ALREADYEXISTS;

}
