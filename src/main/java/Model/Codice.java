/*
 * Fixed set of fourteen code constants with no fields or behaviour.
 */
package Model;

import java.io.Serializable;

public enum Codice implements Serializable {
	A,F,DR,D,S,C,PS,PD,N,M,SP,DP,SPD,SPS
}
