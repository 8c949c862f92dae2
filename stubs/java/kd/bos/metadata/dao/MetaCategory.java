// Stand-in for the host platform's metadata category.
package kd.bos.metadata.dao;

public enum MetaCategory {
    Entity
}
