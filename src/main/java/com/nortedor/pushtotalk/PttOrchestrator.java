/*
 * Declares an empty package-private class with no fields or methods.
 */
package com.nortedor.pushtotalk;

class PttOrchestrator {
}
