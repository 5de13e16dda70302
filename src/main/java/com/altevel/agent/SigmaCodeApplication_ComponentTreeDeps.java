/*
 * Empty class with no members, so it holds no state and offers nothing to call.
 */
package com.altevel.agent;

public final class SigmaCodeApplication_ComponentTreeDeps {
}
