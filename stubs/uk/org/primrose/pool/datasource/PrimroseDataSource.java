/*
 * Stand-in for the Primrose pool's data source: the pooling is tomcat-jdbc's.
 */
package uk.org.primrose.pool.datasource;

/**
 * A pooled data source, built and bound in JNDI by PrimroseLoader.
 */
public class PrimroseDataSource extends org.apache.tomcat.jdbc.pool.DataSource {
}
