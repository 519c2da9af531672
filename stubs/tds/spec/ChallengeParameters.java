// Stand-in for the EMVCo 3-D Secure SDK specification's ChallengeParameters (no registry serves it); no member
// of it is called.
package spec;

public interface ChallengeParameters {
}
