/*
 * Declares an empty package-private class with no fields or methods.
 */
package com.velnorix.backgroundeditor.backgrounderaser.editor;

class EmptyHolder {
}
