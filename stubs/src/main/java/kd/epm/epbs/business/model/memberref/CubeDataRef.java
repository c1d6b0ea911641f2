// Stand-in for the EPM base library's cube data reference kind: OLAP cube data can't be had here, so it carries
// nothing.
package kd.epm.epbs.business.model.memberref;

public class CubeDataRef {
}
