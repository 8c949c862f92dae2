// Stand-in for the host platform's design-time main entity (the bill head).
package kd.bos.metadata.entity;

public class MainEntity extends Entity<Object, Object> {
}
