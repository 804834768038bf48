package androidx.databinding;

/**
 * The mapper DataBindingUtil loads. It hands every lookup to the app's mapper, which in turn
 * brings the library adapters' mapper through collectDependencies.
 */
public class DataBinderMapperImpl extends MergedDataBinderMapper {
  DataBinderMapperImpl() {
    addMapper(new com.melrizo.player.DataBinderMapperImpl());
  }
}
